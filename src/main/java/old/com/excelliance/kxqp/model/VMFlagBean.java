package old.com.excelliance.kxqp.model;

/** VM capability flags of one package. */
public class VMFlagBean {
    private String pkg;
    private long flag;

    public String getPkg() {
        return pkg;
    }

    public long getFlag() {
        return flag;
    }
}
