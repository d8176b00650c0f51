/*
 * Empty interface for MediaItemDataProto; it declares no methods.
 */
package unnamed;

public interface MediaItemDataProtoOrBuilder {
}
