/*
 * Lists the binary operators an expression operation can apply; without SerializedName
 * annotations, Gson reads them by constant name, such as "NIL_COALESCE".
 */
package fi.selbenix.common.appconfig.n3k;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum ExpressionOperator {
   ADDITION,
   SUBTRACTION,
   MULTIPLICATION,
   DIVISION,
   EQUALS,
   NOT_EQUALS,
   LT,
   GT,
   LTE,
   GTE,
   AND,
   OR,
   NIL_COALESCE;

  private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());

  public static EnumEntries getEntries() {
    return $ENTRIES;
  }
}
