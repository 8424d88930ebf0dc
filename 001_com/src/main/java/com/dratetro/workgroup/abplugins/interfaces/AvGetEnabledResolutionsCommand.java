/*
 * Computes the set of enabled resolution names for a database node. It combines two settings, a
 * pipe-separated enabled-resolutions string and a flag for adding new resolutions automatically,
 * with the names of resolution system objects. The work happens in the visitor returned by
 * internalCommand: its visitDbItem reads the settings, registers them and retries once if they are
 * not yet registered, and stores the set with setResult. All names go into hash sets, so
 * duplicates collapse and order is not kept.
 */
package com.dratetro.workgroup.abplugins.interfaces;

import com.dratetro.workgroup.abplugins.util.AvPropertyKeys;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.DbNode;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.PropertyKey;
import net.lorrerel.JXDK.PropertyMap;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.SettingsNotRegisteredException;
import net.lorrerel.JXDK.collections.NodeCollection;
import net.lorrerel.JXDK.commands.AbstractCommand;
import net.lorrerel.JXDK.commands.AbstractVisitorCommand;
import net.lorrerel.JXDK.commands.Command;
import net.lorrerel.JXDK.commands.CommandFactory;
import net.lorrerel.JXDK.commands.GetSettingsCommand;
import net.lorrerel.JXDK.commands.RegisterSettingCommand;

public class AvGetEnabledResolutionsCommand extends AbstractCommand<Set<String>>
{

    private static final Logger LOG = Logger.getLogger(AvGetEnabledResolutionsCommand.class.getName());

    public static AvGetEnabledResolutionsCommand create()
    {
        return CommandFactory.getInstance().createParam(AvGetEnabledResolutionsCommand.class);
    }

    /**
     * Returns a new visitor on each call; the anonymous class holds no fields, so nothing carries
     * over between executions.
     */
    protected AbstractVisitorCommand<Set<String>> internalCommand()
    {
        return new AbstractVisitorCommand<Set<String>>()
        {
            // Each system object name is "com.dratetro.workgroup.ResolutionList", one separator
            // character, then the resolution name; only the part after the separator is kept.
            private void getFromResolutionSystemObjects(DbNode node, final Collection<String> list) throws CommandFailedException, OperationVetoException
            {
                // Each node yielded by the resolution-properties command is visited once, and its
                // trimmed name is added to the caller's collection.
                AvGetResolutionPropertiesCommand.create().execute(getHandler(), node).foreach(getHandler(), new Command<Void>()
                {
                    /**
                     * {@inheritDoc}
                     */
                    public Void execute(ResponseHandler handler, Node node) throws CommandFailedException, OperationVetoException
                    {
                        // snip off the prefix so we get the resolution name
                        String resolution = node.getName().substring("com.dratetro.workgroup.ResolutionList".length() + 1);
                        list.add(resolution);
                        if (LOG.isLoggable(Level.FINE))
                        {
                            LOG.log(Level.FINE, "Found Resolution: " + resolution);
                        }
                        return null;
                    }
                });
            }

            /**
             * {@inheritDoc}
             */
            @Override
            public void visitDbItem(final DbNode node) throws CommandFailedException, OperationVetoException
            {
                Collection<PropertyKey> keys = Arrays.asList(AvPropertyKeys.ENABLED_RESOLUTIONS, AvPropertyKeys.SETTING_NEW_RESOLUTIONS_AUTOMATICALLY);
                node.properties().flushAll(keys);
                PropertyMap map;
                try
                {
                    map = (PropertyMap) GetSettingsCommand.create(keys).execute(getHandler(), node);
                }
                catch (SettingsNotRegisteredException e)
                {
                    // Registers both settings and then retries the read once; a second
                    // SettingsNotRegisteredException propagates to the caller.
                    AvGetEnabledResolutionsCommand.registerResolutionsProperties(node);
                    map = (PropertyMap) GetSettingsCommand.create(keys).execute(getHandler(), node);
                }
                String resolutionString = map.getString(AvPropertyKeys.ENABLED_RESOLUTIONS, null);
                // A missing flag counts as true, so when the flag is unset a configured string
                // takes the merging branch.
                boolean newResolutionsAutomatically = map.getBoolean(AvPropertyKeys.SETTING_NEW_RESOLUTIONS_AUTOMATICALLY, true);
                Set<String> list = new HashSet<String>();
                // There are three cases. With the flag true and a string present, the configured
                // names are merged with the system objects. With a string and the flag false, only
                // the configured names are used. With no string, only the system objects are used,
                // whatever the flag says. Example: string "A|B", system objects {B, C} and the
                // flag on give {A, B, C}.
                if (newResolutionsAutomatically && resolutionString != null)
                {
                    // split takes a regex, so the pipe must be escaped; "A||B" yields an empty
                    // entry between the two names.
                    String[] configuredResolutionList = resolutionString.split("\\|");
                    Collection<String> resolutionSystemObjects = new HashSet<String>();
                    getFromResolutionSystemObjects(node, resolutionSystemObjects);
                    resolutionSystemObjects.addAll(Arrays.asList(configuredResolutionList));
                    list.addAll(resolutionSystemObjects);
                }
                else if (resolutionString != null)
                {
                    String[] resolutionList = resolutionString.split("\\|");
                    list.addAll(Arrays.asList(resolutionList));
                }
                else
                {
                    // Adds the system object names straight into the result set, since there are
                    // no configured names to merge.
                    getFromResolutionSystemObjects(node, list);
                }
                setResult(list);
            }
        };
    }

    /**
     * Registers the flag as Boolean and the list as String with a null response handler;
     * visitDbItem calls this when a settings read fails as unregistered.
     */
    public static void registerResolutionsProperties(DbNode node) throws CommandFailedException, OperationVetoException
    {
        RegisterSettingCommand.create(AvPropertyKeys.SETTING_NEW_RESOLUTIONS_AUTOMATICALLY, Boolean.class).execute(ResponseHandler.NULL_RESPONSE_HANDLER, node);
        RegisterSettingCommand.create(AvPropertyKeys.ENABLED_RESOLUTIONS, String.class).execute(ResponseHandler.NULL_RESPONSE_HANDLER, node);
    }
}
