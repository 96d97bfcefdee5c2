package old.com.excelliance.kxqp.model;

import java.util.List;

/** VIP price config: the current month/year SKUs and the earlier ones still honoured. */
public class OrderResponse {
    public String monthPrice;
    public String yearPrice;
    public List<String> oldMonthPrice;
    public List<String> oldYearPrice;
}
