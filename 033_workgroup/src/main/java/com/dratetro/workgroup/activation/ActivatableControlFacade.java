/*
 * Finds the activatables on the current host and works out the order in which to start or stop a
 * chosen set of them. getSystemActivatables collects entries from the Windows service manager or
 * the macOS daemon manager and wraps service starters. The start and stop methods both run one
 * depth-first topological sort over a relation (dependencies for start, dependents for stop),
 * filtered by a test. They reverse the result, then move the wrappers to the back (start) or the
 * front (stop). No state is kept between calls apart from the static logger.
 */
package com.dratetro.workgroup.activation;

import com.dratetro.workgroup.activation.macos.DaemonControlManager;
import com.dratetro.workgroup.activation.windows.ServiceControlManager;
import com.dratetro.workgroup.util.HostUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ActivatableControlFacade
{
    private final static Logger s_logger = Logger.getLogger(ActivatableControlFacade.class.getName());

    /**
     * Splits activatables into those whose start type could be read and those whose read failed;
     * the getters return new lists, so callers cannot change the held ones.
     */
    public static class SegregatedActivatables
    {
        private final List<IActivatable>    m_extant    = new ArrayList<>();
        private final List<IActivatable>    m_nonExtant = new ArrayList<>();

        public void addExtant(final IActivatable activatable)
        {
            m_extant.add(activatable);
        }

        public void addNonExtant(final IActivatable activatable)
        {
            m_nonExtant.add(activatable);
        }

        public List<IActivatable> getExtant()
        {
            return new ArrayList<IActivatable>(m_extant);
        }

        public List<IActivatable> getNonExtant()
        {
            return new ArrayList<IActivatable>(m_nonExtant);
        }
    }

    /**
     * Gives the neighbours the sort follows from an activatable, so one sort can walk dependencies
     * for start and dependents for stop.
     */
    private static interface IActivatableRelation
    {
        List<IActivatable> getActivatables (final IActivatable activatable) throws ActivationException;
    }







    /**
     * On a host that is neither Windows nor Mac this returns an empty list.
     */
    public List<IActivatable> getSystemActivatables() throws ActivationException
    {
        final List<IActivatable> systemActivatables = new ArrayList<>();
        if (HostUtil.isWindows())
        {
            final List<IActivatable> avidServices = ServiceControlManager.getInstance().getSystemActivatables();
            systemActivatables.addAll(avidServices);
        }
        if (HostUtil.isMac())
        {
            final List<IActivatable> avidDaemons = DaemonControlManager.getInstance().getSystemActivatables();
            systemActivatables.addAll(avidDaemons);
        }
        // Each service starter is replaced in place by a ServiceStarterActivatable wrapper,
        // keeping its position; the start and stop orders later pick these out by class.
        for (int i = 0; i < systemActivatables.size(); i++)
        {
            final IActivatable activatable = systemActivatables.get(i);
            if (ServiceStarterActivatable.isServiceStarter(activatable))
            {
                systemActivatables.set(i, new ServiceStarterActivatable(activatable));
            }
        }

        return systemActivatables;
    }

    public void cleanUpActivatables(final List<IActivatable> activatables)
    {
        // Only Windows has a cleanup step; on other hosts the call does nothing.
        if (HostUtil.isWindows())
        {
            ServiceControlManager.cleanupAvidWindowsRegistry(activatables);
        }
    }

    public List<String> getActivatableNames(final List<IActivatable> activatables)
    {
        // Off Windows a new empty list is returned, never null.
        if (HostUtil.isWindows())
        {
            return ServiceControlManager.getActivatableNames(activatables);
        }
        return new ArrayList<>();
    }

    public SegregatedActivatables getSystemActivatablesSegregated() throws ActivationException
    {
        final List<IActivatable> systemActivatables = getSystemActivatables();
        final SegregatedActivatables result = new SegregatedActivatables();
        for (final IActivatable service : systemActivatables)
        {
            try
            {
                // The start type is read only as a probe: an ActivationException puts the
                // activatable in the non-extant list, while any other exception propagates.
                service.getStartType();
                result.addExtant(service);
            }
            catch (final ActivationException e)
            {
                result.addNonExtant(service);
            }
        }
        return result;
    }


    /**
     * Dependencies come before the activatables that need them, and only ones with an enabled
     * start type that are not active are kept. If A depends on B and both are stopped with manual
     * start, asking for [A] yields [B, A]. A dependency reached only through an activatable that
     * fails the test is left out.
     */
    public List<IActivatable> getActivatablesToStart(final Collection<IActivatable> activatables) throws ActivationException
    {
        final List<IActivatable> startOrder = getReverseTopologicalSort(
            activatables,
            new IActivatableRelation()
            {
                @Override
                public List<IActivatable> getActivatables(final IActivatable activatable) throws ActivationException
                {
                    return activatable.getDependencies();
                }
            },
            new IActivatableTest()
            {
                @Override
                public boolean isSatisfied(final IActivatable activatable) throws ActivationException
                {
                    // Only the active state counts as running here, so an activatable that is
                    // starting or stopping is still included.
                    final boolean isActive = activatable.getStatus().getStatusType().equals(ActivatableStatusType.active);
                    return (activatable.getStartType().isEnabled() && !isActive);
                }
            }
        );
            // Service starter activatables are moved to the end
            // of the start order so that they start last.
            //
        final List<IActivatable> webDeployServices = new ArrayList<>();
        for (final Iterator<IActivatable> i = startOrder.iterator(); i.hasNext();)
        {
            final IActivatable service = i.next();
            if (service instanceof ServiceStarterActivatable)
            {
                webDeployServices.add(service);
                i.remove();
            }
        }
        // The moved wrappers keep their relative order from the sort.
        startOrder.addAll(webDeployServices);

        return startOrder;
    }

    /**
     * Walks dependents, so an activatable stops after everything that depends on it. If A depends
     * on B and both are active, asking for [B] yields [A, B]. Only starting, active or stopping
     * activatables are kept.
     */
    public List<IActivatable> getActivatablesToStop(final Collection<IActivatable> activatables) throws ActivationException
    {
        final List<IActivatable> stopOrder = getReverseTopologicalSort(activatables, new IActivatableRelation()
            {
                @Override
                public List<IActivatable> getActivatables(final IActivatable activatable) throws ActivationException
                {
                    return activatable.getDependents();
                }
            },
            new IActivatableTest()
            {
                @Override
                public boolean isSatisfied(final IActivatable activatable) throws ActivationException
                {
                    final ActivatableStatusType statusType = activatable.getStatus().getStatusType();
                    final boolean result;
                    switch (statusType.getValue())
                    {
                    case ActivatableStatusType.STARTING:
                    case ActivatableStatusType.ACTIVE:
                    case ActivatableStatusType.STOPPING:
                        result = true;
                        break;
                    default:
                        result = false;
                    }
                    return result;
                }
            }
        );

            // All other activatables are moved to the end of the
            // stop order so that service starter activatables
            // stop first.
            //
        final List<IActivatable> webDeployServices = new ArrayList<>();
        for (final Iterator<IActivatable> i = stopOrder.iterator(); i.hasNext();)
        {
            final IActivatable service = i.next();
            if (!(service instanceof ServiceStarterActivatable))
            {
                webDeployServices.add(service);
                i.remove();
            }
        }
        stopOrder.addAll(webDeployServices);

        return stopOrder;
    }

    /**
     * The sort puts each activatable ahead of those the relation reached from it; reversing puts
     * the reached ones first.
     */
    private List<IActivatable> getReverseTopologicalSort (
        final Collection<IActivatable>  activatables,
        final IActivatableRelation      dependentsRelation,
        final IActivatableTest          test
        ) throws ActivationException
	{
		final List<IActivatable> sortedOrder = getTopologicalSort (activatables, dependentsRelation, test);
		Collections.reverse(sortedOrder);
		return sortedOrder;
	}
	
    private interface IActivatableTest
    {
        boolean isSatisfied (IActivatable activatable) throws ActivationException;
    }

    /**
     * Iterative depth-first walk with one stack per input, but processed is shared, so an
     * activatable appears at most once even if it is listed twice or reached from several inputs.
     * A frame is visited twice. The first time it is tested and, if satisfied, marked active, with
     * its neighbours pushed above it. When it reaches the top again, its neighbours are done and
     * it is put at the front of sorted. With A depending on B: A is pushed, B is pushed and
     * emitted ([B]), then A is emitted ([A, B]).
     */
    private List<IActivatable> getTopologicalSort (
        final Collection<IActivatable>  activatables,
        final IActivatableRelation      dependencies,
        final IActivatableTest          test
        ) throws ActivationException
	{
        final LinkedList<IActivatable> sorted = new LinkedList<IActivatable>();
        final Set<IActivatable> processed = new HashSet<IActivatable>();

        for (final IActivatable activatable : activatables)
        {
            final LinkedList<StackFrame> stack = new LinkedList<StackFrame>();
            stack.addFirst(new StackFrame(activatable));

            // i stays 0, so this loops until the stack is empty.
            for (int i = 0; i<stack.size();)
            {
                final StackFrame f = stack.getFirst();
                final IActivatable m = f.m_activatable;
                if (f.m_active)
                {
                    processed.add(m);
                    sorted.addFirst(m);

                    stack.removeFirst();
                }
                else
                if (processed.contains(m))
                {
                    // Already emitted through another path, so the frame is dropped without
                    // testing it again.
                    stack.removeFirst();
                }
                else
                {
                    boolean satisfied;
                    try
                    {
                        satisfied = test.isSatisfied(m);
                    }
                    catch (final ActivationException e)
                    {
                        // A failing test counts as unsatisfied and is logged as a warning instead
                        // of ending the whole sort.
                        satisfied = false;
                        s_logger.log (Level.WARNING, "Could not start Framework Service: " + m, e);
                    }
                    if (!satisfied)
                    {
                        // An unsatisfied activatable is dropped, and the walk does not go through
                        // it to its neighbours, though they may still be reached another way.
                        stack.removeFirst();
                    }
                    else
                    {
                        f.m_active = true;

                        // Exceptions from the relation are not caught and end the whole sort.
                        final List<IActivatable> m_dependencies = dependencies.getActivatables(m);
                        for (final IActivatable d : m_dependencies)
                        {
                            // Each neighbour goes on top, so the last one listed is visited first;
                            // the current frame stays beneath until all of them are done.
                            stack.addFirst(new StackFrame(d));
                        }
                    }
                }
            }
        }

		return sorted;
	}

	/**
	 * m_active is false while a frame waits for its test and true once its neighbours have been
	 * pushed.
	 */
	private class StackFrame
	{
        IActivatable    m_activatable;
        boolean         m_active    = false;

        StackFrame (final IActivatable activatable)
        {
            m_activatable = activatable;
        }
	}
}
