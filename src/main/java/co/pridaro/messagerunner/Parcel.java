/*
 * Empty marker type extended by the payload interfaces Courier sends.
 */
package co.pridaro.messagerunner;

public interface Parcel {

}
