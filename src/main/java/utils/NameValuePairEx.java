package utils;

/**
 * One request field. For TYPE_FILE the value is the path of the file to upload under name.
 */
public class NameValuePairEx {

    public static final int TYPE_STRING = 0;
    public static final int TYPE_FILE = 1;

    private int type;
    private String name;
    private String value;

    public NameValuePairEx(int type, String name, String value) {
        this.type = type;
        this.name = name;
        this.value = value;
    }

    public int getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }
}
