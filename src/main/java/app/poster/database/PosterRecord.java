package app.poster.database;

/**
 * One saved design ("USER" history row). Its text and sticker layers live in the two layer tables
 * of {@link HistoryDatabase}, keyed by {@link #id}. Strings are never null ("" when unset).
 */
public class PosterRecord {

    /** Row id in the history table; set by {@link HistoryDatabase#insert(PosterRecord)}. */
    public long id;
    /** Thumbnail image file of the saved poster. */
    public String thumbnailPath = "";
    /** Canvas ratio, e.g. "1:1" or "4:5". */
    public String ratio = "";
    /** Background image file ("" when the background is not a file). */
    public String backgroundPath = "";
    /** Background colour as text. */
    public String backgroundColor = "";
    /** Selected overlay as text. */
    public String overlayIndex = "";
    /** Record kind; the editor saves and reads "USER". */
    public String type = "";
    public String templateName = "";
    public String frameName = "";
    public String layersData = "";
    /** Overlay opacity bar value. */
    public int opacity;
    /** Blur bar value. */
    public int blur;

    public PosterRecord() {
    }
}
