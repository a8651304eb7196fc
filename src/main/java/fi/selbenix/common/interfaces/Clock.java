/*
 * Gives the current date and time, as a Date, through getCurrentDate.
 */
package fi.selbenix.common.interfaces;

import java.util.Date;

public interface Clock {
    Date getCurrentDate();
}
