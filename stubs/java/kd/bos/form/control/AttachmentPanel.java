// Stand-in for the platform class kd.bos.form.control.AttachmentPanel: the files uploaded to a form (name, size in bytes, uid), with its upload listeners.
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.form.control.events.AttachmentMarkListener;
import kd.bos.form.control.events.UploadListener;

public class AttachmentPanel extends Control {
    private final List<Map<String, Object>> files = new ArrayList<>();
    private final List<UploadListener> uploadListeners = new ArrayList<>();

    /** The files the panel holds now, as a new list (as the platform hands them out). */
    public List<Map<String, Object>> getAttachmentData() {
        return new ArrayList<>(files);
    }

    /** Shows these files in the panel. */
    public void bindData(List<Map<String, Object>> attachments) {
        files.clear();
        files.addAll(attachments);
    }

    /** Removes a file from the panel. */
    public void remove(Map<String, Object> file) {
        files.remove(file);
    }

    public void addUploadListener(UploadListener listener) {
        uploadListeners.add(listener);
    }

    public void addMarkListener(AttachmentMarkListener listener) {
    }

    public List<UploadListener> getUploadListeners() {
        return uploadListeners;
    }
}
