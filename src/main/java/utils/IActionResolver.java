package utils;

import control.Control;
import control.IGamepadInput;

import iap.IAPWrapperGdxPay;

import menu.Background;

import settings.ISettings;

import xml.IXMLReader;
import xml.IXMLWriter;

/**
 * An actionresolver is an interface for platform specific actions available at
 * the different platforms hierro runs on.
 * <p/>
 * This approach is using a Dependency Injection pattern in a rather simplified manner.
 *
 */
public interface IActionResolver {

    /**
     * Pack sprites at platform dependent directory, prepare png and cim.
     *
     * @param dir
     */
    abstract void packTextures(final String dir);

    /**
     * Get a settings instance
     */
    abstract ISettings getSettings();


    /**
     * Create a new instance of XML writer for platform dependent serialization.
     */
    abstract IXMLWriter createXMLWriter();

    /**
     * Create a new instance of XML reader for platform dependent deserialization.
     */
    abstract IXMLReader createXMLReader();

    /**
     * For platform dependent optimizations to avoid drawing of backgrounds
     * under immovable gui elements.
     */
    abstract void setupScreen();


    /**
     * For playing around lightsout features on Android
     */
    abstract void lightsOut();

    /**
     * Show options screen for setup of mobile gamepad.
     */
    abstract Screen getOptionsScreen(final Background r);

    /**
     * Get path of external directory
     */
    abstract String getExternalPrefix();

   /**
     * Get selected native controls
     */
    abstract Control getControls();

    /**
     * Setup gamepad
     */
    abstract void setupGamepad();

    /**
     * Bring down gamepad
     */
    abstract void bringDownGamepad();

    /**
     * Convert mm (usually DIP units) to pixels.
     *  Various platforms require different methods of getting pixel counts.
     */
    abstract float convertMMtoPixels(float mm);

    /**
     * Get the IAP wrapped for GDX-PAY
     */
    IAPWrapperGdxPay getIAP();

    /**
     * Get gamepad input for this device.
     */
    IGamepadInput getGamepadInput();

    /**
     * Start method tracing under the given file name.
     *
     * @param fileName
     */
    public void startMethodTracing(String fileName);

    /**
     * Stop method tracing.
     */
    public void stopMethodTracing();

}
