package pl.aprilapps.easyphotopicker;

/**
 * Stand-in for EasyImage's DefaultCallback (pl.aprilapps.easyphotopicker, served from JitPack
 * only): the callbacks a caller of EasyImage.handleActivityResult overrides.
 */
public abstract class DefaultCallback implements EasyImage.Callbacks {
}
