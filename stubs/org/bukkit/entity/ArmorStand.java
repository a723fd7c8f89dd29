// Stand-in for Bukkit's ArmorStand (getEquipment comes from LivingEntity in Bukkit) (test/host double, not the real API).
package org.bukkit.entity;

import org.bukkit.inventory.EntityEquipment;
import org.bukkit.util.EulerAngle;

public interface ArmorStand extends Entity {
    EntityEquipment getEquipment();
    boolean isMarker();
    void setMarker(boolean marker);
    boolean isVisible();
    void setVisible(boolean visible);
    boolean isSmall();
    void setSmall(boolean small);
    EulerAngle getHeadPose();
    void setHeadPose(EulerAngle pose);
    EulerAngle getRightArmPose();
    void setRightArmPose(EulerAngle pose);
    EulerAngle getLeftArmPose();
    void setLeftArmPose(EulerAngle pose);
}
