// Stand-in for the platform's IMetadata.
package kd.bos.dataentity.metadata;

public interface IMetadata {
	String getName();
}
