package fi.selbenix.common.appconfig.n3k;

import unnamed.EnumEntries;
import unnamed.EnumEntriesFactory;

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

  private static final EnumEntries $ENTRIES = EnumEntriesFactory.enumEntries(values());

  public static EnumEntries getEntries() {
    return $ENTRIES;
  }
}
