/*
 * Abstracts the source of the current date so that implementations can supply it.
 */
package hr.taltalix.common.data;

import java.util.Date;

public interface DateTimeDataService {
	public Date getDate();
	public boolean isEqualToLocal();
}
