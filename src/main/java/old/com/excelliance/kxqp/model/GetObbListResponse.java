package old.com.excelliance.kxqp.model;

import java.util.List;

/** OBB package list: poll interval, packages, check switch (1 = on) and OBB mode. */
public class GetObbListResponse {
    public long rate;
    public List<String> list;
    public int obbCheck;
    public int obbType;
}
