/*
 * Supplies the date from the local system clock and reports it as local.
 */
package hr.taltalix.common.data;

import java.util.Date;

public class LocalDateTimeDataService implements DateTimeDataService {

	public Date getDate() {
		return new Date();
	}
	
	public boolean isEqualToLocal() {
		return true;
	}
}
