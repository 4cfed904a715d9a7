/*
 * Adds nothing to RouteInfo; it only gives that contract a separate type name.
 */
package unnamed;

public interface GatewayLink extends RouteInfo
{
}
