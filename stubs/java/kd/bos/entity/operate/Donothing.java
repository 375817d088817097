// Stand-in for the platform class kd.bos.entity.operate.Donothing: an operation that does not touch the data.
package kd.bos.entity.operate;

import kd.bos.form.IFormView;
import kd.bos.form.operate.FormOperate;

public class Donothing extends FormOperate {
    public Donothing(IFormView view, String operateKey) {
        super(view, operateKey);
    }
}
