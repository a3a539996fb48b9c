/*
 * Inherits all behaviour from UnityPlayerNativeActivity and adds no members.
 */
package fuel.unity;

public class UnityPlayerActivity extends UnityPlayerNativeActivity {

}
