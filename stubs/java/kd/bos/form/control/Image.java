// Stand-in for the platform class kd.bos.form.control.Image: shows a picture by its url.
package kd.bos.form.control;

public class Image extends Control {
    private String url;

    public void setUrl(String url) {
        this.url = url;
    }
}
