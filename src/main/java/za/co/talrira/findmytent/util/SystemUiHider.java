// Placeholder for the system UI hider that FullscreenActivity declares; the activity calls none of its members.
package za.co.talrira.findmytent.util;

public class SystemUiHider {
}
