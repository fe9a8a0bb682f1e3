/*
 * Holds one row of the translate table: DbUtils.insert reads the three text fields, and
 * DbUtils.query fills all four fields by column name.
 */
package m.xz.universal.db;

/**
 * One row of the translate table; field names match its columns.
 */
public class TranslateBean {
    /**
     * Has no setter; DbUtils.query sets it by reflection from an id column, and insert never
     * writes it.
     */
    private int id;
    private String strOrigin;
    private String strResult;
    private String originLan;

    public int getId() {
        return id;
    }

    public String getStrOrigin() {
        return strOrigin;
    }

    public void setStrOrigin(String strOrigin) {
        this.strOrigin = strOrigin;
    }

    public String getStrResult() {
        return strResult;
    }

    public void setStrResult(String strResult) {
        this.strResult = strResult;
    }

    public String getOriginLan() {
        return originLan;
    }

    public void setOriginLan(String originLan) {
        this.originLan = originLan;
    }
}
