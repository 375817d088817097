// Stand-in for the platform class kd.bos.form.control.events.AttachmentMarkListener: hears files being marked on an attachment panel.
package kd.bos.form.control.events;

public interface AttachmentMarkListener {
}
