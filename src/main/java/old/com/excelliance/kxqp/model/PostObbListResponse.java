package old.com.excelliance.kxqp.model;

/** Reply to the OBB list upload: the next upload interval. */
public class PostObbListResponse {
    public long rate;
}
