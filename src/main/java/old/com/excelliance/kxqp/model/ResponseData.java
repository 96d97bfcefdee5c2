package old.com.excelliance.kxqp.model;

/** Server reply envelope: code 1 = success, data = payload. */
public class ResponseData<T> {
    public int code;
    public String msg;
    public T data;
}
