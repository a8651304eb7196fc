package fi.selbenix.editions.reader.reflow;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import unnamed.fp5;
import unnamed.izb;
import unnamed.pq5;
import unnamed.px3;
import unnamed.sp5;
import unnamed.sq5;
import unnamed.yq5;
import unnamed.zzb;

public final class ReflowJsonKt {
    /**
     * Returns null unless the element is a primitive that passes every check below. Values whose
     * magnitude exceeds Double.MAX_VALUE, meaning infinities, are rejected too.
     */
    @Nullable
    public static final Double jsonNumber(@NotNull sp5 jsonElement) {
        yq5 jsonPrimitive = jsonElement instanceof yq5 ? (yq5) jsonElement : null;
        if (jsonPrimitive == null || jsonPrimitive.d() || (jsonPrimitive instanceof pq5) || izb.b(jsonPrimitive.c()) != null) {
            return null;
        }
        Double h10 = zzb.h(jsonPrimitive.c());
        return (h10 == null || Math.abs(h10.doubleValue()) > Double.MAX_VALUE) ? null : h10;
    }

    @Nullable
    public static final String jsonString(@NotNull sp5 jsonElement) {
        // Yields content only when d() is true for the primitive. Every other element maps to
        // null.
        yq5 jsonPrimitive;
        yq5 jsonPrimitive2 = jsonElement instanceof yq5 ? (yq5) jsonElement : null;
        if (jsonPrimitive2 == null) {
            jsonPrimitive = null;
        } else {
            if (!jsonPrimitive2.d()) {
                jsonPrimitive2 = null;
            }
            jsonPrimitive = jsonPrimitive2;
        }
        if (jsonPrimitive == null) {
            return null;
        }
        return jsonPrimitive.c();
    }

    @Nullable
    public static final Double number(@NotNull sq5 jsonObject, @NotNull String key) {
        return jsonNumber((sp5) jsonObject.get(key));
    }

    @NotNull
    public static final List<sq5> objects(@NotNull sq5 jsonObject, @NotNull String key) {
        Object obj = jsonObject.get(key);
        Iterable iterable = obj instanceof fp5 ? (fp5) obj : null;
        if (iterable == null) {
            iterable = px3.o;
        }
        ArrayList arrayList = new ArrayList();
        Iterator it = iterable.iterator();
        while (it.hasNext()) {
            Object next = it.next();
            if (next instanceof sq5) {
                arrayList.add(next);
            }
        }
        return arrayList;
    }

    @Nullable
    public static final String string(@NotNull sq5 jsonObject, @NotNull String key) {
        return jsonString((sp5) jsonObject.get(key));
    }

    @NotNull
    public static final List<String> strings(@NotNull sq5 jsonObject, @NotNull String key) {
        Object obj = jsonObject.get(key);
        Iterable iterable = obj instanceof fp5 ? (fp5) obj : null;
        if (iterable == null) {
            iterable = px3.o;
        }
        ArrayList arrayList = new ArrayList();
        for (Object obj2 : iterable) {
            String jsonString = jsonString((sp5) obj2);
            if (jsonString != null) {
                arrayList.add(jsonString);
            }
        }
        return arrayList;
    }
}
