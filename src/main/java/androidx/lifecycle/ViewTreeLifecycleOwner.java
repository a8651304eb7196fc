/*
 * Holds static helpers of three kinds plus abstract atomic operations that subclasses supply. get
 * walks a view's ancestor chain looking for a tagged LifecycleOwner. optional and
 * alternativeParsing each run a caller block against a fresh empty builder, wrap the list it
 * collected, and append the result to the outer builder; both accept only
 * AbstractDateTimeFormatBuilder. char_ passes a single character to the string-based chars call.
 */
package androidx.lifecycle;

import android.view.View;
import android.view.ViewParent;

import androidx.collection.ArraySetKt;

import com.google.android.gms.internal.play_billing.zzcu$zzd;
import com.google.android.gms.internal.play_billing.zzcv;
import com.google.android.gms.internal.play_billing.zzcv$zze;
import com.google.android.gms.internal.play_billing.zzdp;

import fi.kaleva.android.R;

import java.util.ArrayList;
import java.util.Arrays;

import kotlin.jvm.functions.Function1;

import kotlinx.datetime.format.AbstractDateTimeFormatBuilder;
import kotlinx.datetime.format.DateTimeFormatBuilder;
import kotlinx.datetime.internal.format.AlternativesParsingFormatStructure;
import kotlinx.datetime.internal.format.AppendableFormatStructure;
import kotlinx.datetime.internal.format.ConcatenatedFormatStructure;
import kotlinx.datetime.internal.format.OptionalFormatStructure;

public abstract class ViewTreeLifecycleOwner {
    public static final int AltShift = 9;
    public static final int CtrlShift = 10;
    public static final int ShiftMeta = 12;

    /**
     * Checks the starting view first, then each ancestor, and returns the first owner found; a tag
     * of another type is ignored and the walk goes on. The walk ends with null once the parent is
     * absent or not a View, so a null view returns null at once.
     */
    public static final LifecycleOwner get(View view) {
        View currentView = view;
        while (currentView != null) {
            Object tag = currentView.getTag(R.id.view_tree_lifecycle_owner);
            LifecycleOwner lifecycleOwner = tag instanceof LifecycleOwner ? (LifecycleOwner) tag : null;
            if (lifecycleOwner != null) {
                return lifecycleOwner;
            }
            // The helper may return a parent outside the ordinary hierarchy, which lets the search
            // continue into a disjoint view tree.
            ViewParent parentOrViewTreeDisjointParent = ArraySetKt.getParentOrViewTreeDisjointParent(currentView);
            currentView = parentOrViewTreeDisjointParent instanceof View ? (View) parentOrViewTreeDisjointParent : null;
        }
        return null;
    }
    /**
     * Throws IllegalStateException for any other builder type. The block writes only into the
     * empty builder, so all its pieces reach the outer builder as one OptionalFormatStructure
     * tagged with identifier, after whatever was already added.
     */
    public static final void optional(DateTimeFormatBuilder dateTimeFormatBuilder, String identifier, Function1 block) {
        if (dateTimeFormatBuilder instanceof AbstractDateTimeFormatBuilder) {
            AbstractDateTimeFormatBuilder abstractDateTimeFormatBuilder = (AbstractDateTimeFormatBuilder) dateTimeFormatBuilder;
            ArraySetKt.beforeCheckcastToFunctionOfArity(1, block);
            AppendableFormatStructure actualBuilder = abstractDateTimeFormatBuilder.getActualBuilder();
            AbstractDateTimeFormatBuilder createEmpty = abstractDateTimeFormatBuilder.createEmpty();
            block.invoke(createEmpty);
            actualBuilder.add(new OptionalFormatStructure(identifier, new ConcatenatedFormatStructure(createEmpty.getActualBuilder().list)));
            return;
        }
        throw new IllegalStateException("impossible");
    }
    /**
     * Each parse-only block runs on its own empty builder in array order, and the main block runs
     * last. With two blocks, the appended structure holds the main format plus a list of two
     * alternatives, and an empty array gives an empty alternatives list.
     */
    public static final void alternativeParsing(DateTimeFormatBuilder dateTimeFormatBuilder, Function1[] parseSkipBlock, Function1 mainBlock) {
        if (dateTimeFormatBuilder instanceof AbstractDateTimeFormatBuilder) {
            AbstractDateTimeFormatBuilder abstractDateTimeFormatBuilder = (AbstractDateTimeFormatBuilder) dateTimeFormatBuilder;
            // The loop works on a copy, so later changes to the caller's array do not affect it.
            Function1[] copyOf = Arrays.copyOf(parseSkipBlock, parseSkipBlock.length);
            ArraySetKt.beforeCheckcastToFunctionOfArity(1, mainBlock);
            ArrayList mmList = new ArrayList(copyOf.length);
            for (Function1 block : copyOf) {
                AbstractDateTimeFormatBuilder createEmpty = abstractDateTimeFormatBuilder.createEmpty();
                block.invoke(createEmpty);
                mmList.add(new ConcatenatedFormatStructure(createEmpty.getActualBuilder().list));
            }
            AbstractDateTimeFormatBuilder createEmpty2 = abstractDateTimeFormatBuilder.createEmpty();
            mainBlock.invoke(createEmpty2);
            ConcatenatedFormatStructure mm = new ConcatenatedFormatStructure(createEmpty2.getActualBuilder().list);
            abstractDateTimeFormatBuilder.getActualBuilder().add(new AlternativesParsingFormatStructure(mm, mmList));
            return;
        }
        throw new IllegalStateException("impossible");
    }
    /**
     * For example, 'T' is passed on as the one-character string "T".
     */
    public static final void char_(DateTimeFormatBuilder dateTimeFormatBuilder, char c) {
        dateTimeFormatBuilder.chars(String.valueOf(c));
    }

    // Atomic operations on a future's state, provided by subclasses.
    public abstract zzcu$zzd getAndSetListeners(zzdp future);

    public abstract zzcv$zze getAndSetWaiters(zzdp future);

    public abstract void setNext(zzcv$zze waiter, zzcv$zze next);

    public abstract void setThread(zzcv$zze waiter, Thread thread);

    public abstract boolean compareAndSetListeners(zzdp future, zzcu$zzd expected, zzcu$zzd update);

    public abstract boolean compareAndSetValue(zzcv future, Object expected, Object update);

    public abstract boolean compareAndSetWaiters(zzcv future, zzcv$zze expected, zzcv$zze update);
}
