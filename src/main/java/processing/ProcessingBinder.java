/*
 * Hands a client bound in the same process the ProcessingService that created this binder, so it
 * calls the service directly.
 */
package processing;

import android.os.Binder;

import com.fenvaro.photos.imageprocs.ProcessingService;

/** The processing service's local binder. */
public class ProcessingBinder extends Binder {
    private final ProcessingService service;

    public ProcessingBinder(ProcessingService service) {
        this.service = service;
    }

    public ProcessingService getService() {
        return this.service;
    }
}
