/*
 * Picks the drawer for a device profile: ImageDrawer when Application.useImageDrawer is set,
 * otherwise JiggleDrawer.
 */
package com.welrovan.john.drag;

import com.welrovan.john.Application;
import com.welrovan.john.DeviceProfile;

public class ControllerFactory {
    public static JiggleDrawer create(DeviceProfile layout){
        if(Application.useImageDrawer){
            return  new ImageDrawer(layout);
        }else{
            return new JiggleDrawer(layout);
        }
    }
}
