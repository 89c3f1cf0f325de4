/*
 * Declares an empty final class with no members, state or behaviour.
 */
package usb.otg.file.manager.usb.file.transfer.Activity;

public final class ExternalBackportHelper {
}
