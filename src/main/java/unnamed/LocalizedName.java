package unnamed;

/**
 * Class for storing a localized item.
 *
 */
public final class LocalizedName {

    public final String name;
    public final String category;
    public final String alias;
    
    /**
     * Creates a <code>LocalizedName</code>.
     *
     * @param name The name. Should use "_" as a separator.
     * @param alias The name alias.
     */
    public LocalizedName( 
            final String name, 
            final String alias,
            final String category ) {
        this.name = name;
        this.alias = alias;
        
        // strip of category if it is part of the name
        String temp = name.toLowerCase();
        int index = temp.indexOf( "_" );
        if ( index != -1 ) {
            // we got a name containing an category, lets strip
            this.category = temp.substring( 0, index );     
        } else {
            this.category = temp;
        }
        
    }
}
