/*
 * Event wrapping a single ProductBean, fixed at construction and read back through getProductBean.
 */
package com.teltavo.mesh.lishuai.entity.event;

import com.teltavo.mesh.lishuai.entity.config.ProductBean;

public class UpdateControlEvent {
    private ProductBean productBean;

    public UpdateControlEvent(ProductBean productBean) {
        this.productBean = productBean;
    }

    public ProductBean getProductBean() {
        return productBean;
    }
}
