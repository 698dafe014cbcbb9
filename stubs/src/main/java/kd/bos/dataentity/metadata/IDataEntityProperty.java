// Stand-in for the platform's IDataEntityProperty.
package kd.bos.dataentity.metadata;

public interface IDataEntityProperty extends IMetadata {
	String getName();
}
