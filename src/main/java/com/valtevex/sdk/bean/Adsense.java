/*
 * Describes one ad placement from the server config: its id, a type string and an orientation. The
 * tests find a placement by id and can add one at run time by filling the three setters and
 * appending it to the config's placement list. Each instance is also passed back through
 * AdPrepareListener with the prepare result.
 */
package com.valtevex.sdk.bean;

import java.io.Serializable;

/** An ad placement as configured on the server. */
public class Adsense implements Serializable {
    private String placement_id;
    private String placement_type;
    private String placement_orientation;

    public String getPlacement_id() {
        return placement_id;
    }

    public void setPlacement_id(String placement_id) {
        this.placement_id = placement_id;
    }

    public String getPlacement_type() {
        return placement_type;
    }

    public void setPlacement_type(String placement_type) {
        this.placement_type = placement_type;
    }

    public String getPlacement_orientation() {
        return placement_orientation;
    }

    public void setPlacement_orientation(String placement_orientation) {
        this.placement_orientation = placement_orientation;
    }

    @Override
    public String toString() {
        // Compact form for logs: the id, type and orientation in that order.
        return "Adsense{" + placement_id + ", " + placement_type + ", " + placement_orientation + "}";
    }
}
