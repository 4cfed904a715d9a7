package unnamed;

/**
 * Describes a resource buffer point.
 */
public final class ResourceEntry {

	/** The type of the resource. */
	public ResourceType type;
		
	/** The resource data. */
	public DataReader2 data;

	//------------------------------------------------------------------------
	
	public ResourceEntry(ResourceType type,DataReader2 data) {
		// Keeps both references as given.
		this.type= type;
		this.data= data;
	}
	
	
}
