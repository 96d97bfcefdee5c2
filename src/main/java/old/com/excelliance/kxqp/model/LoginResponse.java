package old.com.excelliance.kxqp.model;

/** Login reply: VIP expiry time, VIP type, VIP status (1 = active), device switch (1 = signed in elsewhere). */
public class LoginResponse {
    public long exTime;
    public int vipType;
    public int status;
    public int deviceSwitch;
}
