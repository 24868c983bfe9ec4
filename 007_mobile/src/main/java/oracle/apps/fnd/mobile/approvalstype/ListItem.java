/*
 * Plain holder for one row of the approval-type list: key, display name, icon path, count text,
 * CSS colour class, favourite flag and feature name. Different constructors fill different
 * subsets, and fields they skip stay null or false.
 */
package oracle.apps.fnd.mobile.approvalstype;

public class ListItem {
    private String cssClass;
    protected String name;
    private String imageUrl;
    private String count;
    private boolean favorite;
    private String feature;
    private String listKey;
 
    public void setCssClass(String cssClass) {
        this.cssClass = cssClass;
    }

    public String getCssClass() {
        return cssClass;
    }
    
    public void setCount(String count) {
        this.count = count;
    }

    public String getCount() {
        return count;
    }
    
    public ListItem(){
    }
    
    /**
     * Used for the NO_NOTIFICATIONS placeholder; icon, count and CSS class stay null.
     */
    public ListItem(String key, String name){
        this.listKey = key;
        this.name = name;
    }
    
    /**
     * Constructor used by the list parser, where count is "-1" when the service gives none.
     */
    public ListItem(String key, String name,String iconName, String count, String cssClass ){
        this.name = name;
        this.imageUrl = iconName;
        this.count = count;
        this.listKey = key;
        this.cssClass = cssClass;
    }
    
    /**
     * Leaves count, cssClass and feature null.
     */
    public ListItem(String id, String key, String name,String iconName,boolean favorite){
        this.name = name;
        this.imageUrl = iconName;
        this.favorite = favorite;
        this.listKey = key;
    }


    /**
     * The feature name doubles as the list key, so getListKey and getFeature return the same value
     * for items built here.
     */
    public ListItem(String name, String imageUrl, String featureName) {
        this.name = name;
        this.imageUrl = imageUrl;
        this.feature = featureName;
        this.listKey = featureName;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setFavorite(boolean favorite) {
        this.favorite = favorite;
    }

    public boolean isFavorite() {
        return favorite;
    }
    public void setFeature(String feature) {
        this.feature = feature;
    }

    public String getFeature() {
        return feature;
    }
    
    /**
     * Debug text omits count, CSS class and feature, and ends with a newline.
     */
    public String toString(){
        return "[Key]"+this.listKey+" [Name]"+this.name+" [image]"+this.getImageUrl()+" [isFav]"+this.isFavorite()+"\n";
    }

    public String getListKey() {
        return listKey;
    }
}
