// Stand-in for the platform class kd.bos.form.control.events.UploadListener: hears files uploaded to a control.
package kd.bos.form.control.events;

public interface UploadListener {
    default void afterUpload(UploadEvent evt) {
    }
}
