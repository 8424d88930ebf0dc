package com.dratetro.workgroup.abplugins.commands.ownership;

/**
 * Enum to define how the ownership from sub folders is handled. If the system is in OwnerIsParentOwner 
 * the newly created subfolder
 * inherits its owner from the parent folder. In OwnerIsCreator mode, the user who is creating this
 * folder is the owner for the new folder.
 *
 * @see GetOwnershipBehaviorCommand
 * @see SetOwnershipBehaviorCommand#setOwnershipBehavior(OwnershipBehavior)
 */
public enum OwnershipBehavior {

    OwnerIsCreator{
        public int getValue() {
            return 1;
        }
    },

    OwnerIsParentOwner{
        public int getValue() {
            return 2;
        }

    },

    /**
     * Default is stored as 1. After a set with Default, a get returns OwnerIsCreator, not Default.
     */
    Default {
        public int getValue() {
            return OwnerIsCreator.getValue();
        }
    };

    abstract public int getValue();
}
