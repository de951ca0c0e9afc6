/*
 * Declares a single method, getVersion, through which implementers report a version string.
 */
package unity;

public interface VersionProvider {
  String getVersion();
}
