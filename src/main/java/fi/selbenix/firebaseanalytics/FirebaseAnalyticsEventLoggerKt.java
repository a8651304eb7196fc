/*
 * Turns loosely typed configuration maps into typed analytics specs. parseEventSpecs walks a list
 * of dictionaries and builds an EventSpec for each one that has non-empty triggers, a non-blank
 * event name and a parameters map; it logs a warning for any other dictionary and drops it. Each
 * accepted spec may also get purchase data from parsePurchaseParameters, which gives a value only
 * when all four of its string fields are present. parseUserIdSpec separately reads a nested
 * "user_id" map into a UserIdSpec. No state is kept between calls, and every result is built fresh
 * from its input.
 */
package fi.selbenix.firebaseanalytics;

import fi.selbenix.common.Log;
import fi.selbenix.common.UnsafeCastKt;
import fi.selbenix.common.utils.LetsKt;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kotlin.Triple;
import kotlin.text.StringsKt;

public final class FirebaseAnalyticsEventLoggerKt {

    /**
     * The returned list keeps the input order and holds at most one spec per dictionary; an empty
     * input list gives an empty list. Example: for three dictionaries where the second has
     * "triggers": [], the result holds two specs, built from the first and third.
     */
    static final List<EventSpec> parseEventSpecs(List<? extends Map<?, ?>> eventDictionaries) {
        ArrayList arrayList = new ArrayList();
        for (Map<?, ?> dict : eventDictionaries) {
            EventSpec parsed = null;
            Object objTriggers = dict.get("triggers");
            // A present value is cast without a type check; an empty list is then treated like a
            // missing one, so no spec is ever built with zero triggers.
            List list = objTriggers != null ? (List) UnsafeCastKt.safeUncheckedCast(objTriggers) : null;
            List triggers = list;
            if (list == null || list.isEmpty()) {
                triggers = null;
            }
            Object objEvent = dict.get("event");
            String rawEventName = objEvent != null ? (String) UnsafeCastKt.safeUncheckedCast(objEvent) : null;
            String eventName = rawEventName;
            // A whitespace-only name such as " " counts as missing, the same as a null name.
            if (rawEventName == null || StringsKt.isBlank(rawEventName)) {
                eventName = null;
            }
            Object objParams = dict.get("parameters");
            Map map = objParams != null ? (Map) UnsafeCastKt.safeUncheckedCast(objParams) : null;
            // A null Triple is handled as a missing required field, so the whole dictionary goes
            // to the warning branch; otherwise the three checked values are unpacked from it
            // below.
            Triple requiredFields = LetsKt.allLetTuple(triggers, eventName, map);
            if (requiredFields == null) {
                // The message is built inside a lambda, so the dictionary is only turned into text
                // if that lambda is invoked.
                Log.warn(() -> "Firebase event spec parsing skipped, missing required fields: " + dict);
            } else {
                List requiredTriggers = (List) requiredFields.component1();
                String requiredEventName = (String) requiredFields.component2();
                Map requiredParameters = (Map) requiredFields.component3();
                Object objConsentKey = dict.get("required_privacy_policy_consent_key");
                // Unlike the required fields, the consent key is checked with instanceof, so a
                // non-string value simply becomes null.
                String consentKey = objConsentKey instanceof String ? (String) objConsentKey : null;
                Object objPurchaseParams = dict.get("purchase_parameters");
                // Purchase data is optional: a missing or incomplete "purchase_parameters" map
                // still yields a spec, with null purchase parameters, rather than dropping it.
                parsed = new EventSpec(
                    requiredTriggers,
                    requiredEventName,
                    requiredParameters,
                    parsePurchaseParameters(objPurchaseParams != null ? (Map) UnsafeCastKt.safeUncheckedCast(objPurchaseParams) : null),
                    consentKey
                );
            }
            if (parsed != null) {
                arrayList.add(parsed);
            }
        }
        return arrayList;
    }

    /**
     * Returns PurchaseParameters only when the map is non-null and "transaction_id", "currency",
     * "value" and "price_id" are all strings; otherwise it returns null. "value" must be a string
     * too, so a numeric 9.99 makes the whole result null.
     */
    private static final fi.selbenix.firebaseanalytics.PurchaseParameters parsePurchaseParameters(Map<?, ?> map) {
        Object transactionId;
        PurchaseParameters purchaseParameters;
        Object currency;
        Object objTransactionId = map != null ? map.get("transaction_id") : null;
        if (objTransactionId instanceof String) {
            transactionId = objTransactionId;
        } else {
            transactionId = null;
        }
        // transactionId is null whenever map is null, so the map.get call here never runs on a
        // null map.
        if (transactionId != null && (currency = map.get("currency")) != null) {
            if (!(currency instanceof String)) {
                currency = null;
            }
            if (currency != null) {
                Object value = map.get("value");
                if (!(value instanceof String)) {
                    value = null;
                }
                if (value != null) {
                    Object priceId = map.get("price_id");
                    if (!(priceId instanceof String)) {
                        priceId = null;
                    }
                    if (priceId != null) {
                        purchaseParameters = new PurchaseParameters((String) transactionId, (String) currency, (String) value, (String) priceId);
                        return purchaseParameters;
                    }
                }
            }
        }
        purchaseParameters = null;
        return purchaseParameters;
    }

    /**
     * Reads map["user_id"] as a nested map and builds a UserIdSpec from its string "value" plus an
     * optional string consent key. A null outer map, a non-map "user_id", or a missing or
     * non-string "value" each return null. Example: {"user_id": {"value": "abc"}} gives a spec
     * with value "abc" and a null consent key.
     */
    static final UserIdSpec parseUserIdSpec(Map<?, ?> map) {
        UserIdSpec userIdSpec;
        Map userIdMap = null;
        Object userIdValue;
        if (map != null) {
            userIdValue = map.get("user_id");
        } else {
            userIdValue = null;
        }
        if (userIdValue instanceof Map) {
            userIdMap = (Map) userIdValue;
        }
        if (userIdMap == null) {
            userIdSpec = null;
        } else {
            Object objValue = userIdMap.get("value");
            String value;
            if (objValue instanceof String) {
                value = (String) objValue;
            } else {
                value = null;
            }
            if (value == null) {
                userIdSpec = null;
            } else {
                Object objConsentKey = userIdMap.get("required_privacy_policy_consent_key");
                String consentKey;
                if (objConsentKey instanceof String) {
                    consentKey = (String) objConsentKey;
                } else {
                    consentKey = null;
                }

                userIdSpec = new UserIdSpec(value, consentKey);
            }
        }
        return userIdSpec;
    }
}
