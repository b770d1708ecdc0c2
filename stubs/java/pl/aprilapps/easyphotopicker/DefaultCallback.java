// Stand-in for EasyImage (com.github.jkwiecien:EasyImage), not served by the registry: only the members this app
// calls.
package pl.aprilapps.easyphotopicker;

public abstract class DefaultCallback implements EasyImage.Callbacks {

    @Override
    public void onCanceled(EasyImage.ImageSource source, int type) {
    }
}
