package com.dratetro.workgroup.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.lorrerel.JXDK.AbstractAssetFileNode;
import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.DbNode;
import net.lorrerel.JXDK.InterplayMimeType;
import net.lorrerel.JXDK.LinkNode;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.NodeAccessor;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.PropertyKey;
import net.lorrerel.JXDK.commands.Command;
import net.lorrerel.JXDK.filters.NodeFilter;

/**
 * Clip-record (mob) helpers: the MIME types of the editor's assets, link resolution and walking the
 * chain of mobs a mob uses (or, reversed, the mobs that use it).
 */
public final class InterplayUtil {

	private static final List<String> AVID_MIME_TYPES = names(InterplayMimeType.MASTERCLIP, InterplayMimeType.SEQUENCE,
			InterplayMimeType.SUBCLIP, InterplayMimeType.GROUP, InterplayMimeType.MOTIONEFFECT, InterplayMimeType.EFFECT,
			InterplayMimeType.RENDEREDEFFECT, InterplayMimeType.STEREOSCOPIC_MASTERCLIP, InterplayMimeType.STEREOSCOPIC_SUBCLIP);
	private static final List<String> WG4_ARCHIVE_MIME_TYPES = names(InterplayMimeType.WG4ARCHIVEDMASTERCLIP,
			InterplayMimeType.WG4ARCHIVEDSEQUENCE, InterplayMimeType.WG4ARCHIVEDSUBCLIP);
	private static final List<String> COMPLEX_MIME_TYPES = names(InterplayMimeType.SEQUENCE, InterplayMimeType.GROUP,
			InterplayMimeType.MOTIONEFFECT, InterplayMimeType.EFFECT, InterplayMimeType.STEREOSCOPIC_MASTERCLIP,
			InterplayMimeType.STEREOSCOPIC_SUBCLIP);

	private InterplayUtil() {
	}

	private static List<String> names(InterplayMimeType... types) {
		List<String> l = new ArrayList<String>();
		for (InterplayMimeType t : types)
			l.add(t.toString());
		return Collections.unmodifiableList(l);
	}

	public static List<String> getAvidMimeTypes() {
		return AVID_MIME_TYPES;
	}

	public static List<String> getAvidWG4ArchiveMimeTypes() {
		return WG4_ARCHIVE_MIME_TYPES;
	}

	public static List<String> getAllAvidTypes() {
		List<String> l = new ArrayList<String>(AVID_MIME_TYPES);
		l.addAll(WG4_ARCHIVE_MIME_TYPES);
		l.add(InterplayMimeType.FILEMOB.toString());
		return l;
	}

	/** A complex mob is made of other mobs (a sequence, group or effect). */
	public static boolean isComplexMob(String mimeType) {
		return COMPLEX_MIME_TYPES.contains(mimeType);
	}

	/** The asset a node stands for: a link's target, the asset itself, or null. */
	public static AbstractAssetFileNode resolveNode(Node node) throws CommandFailedException {
		Node n = node instanceof LinkNode ? ((LinkNode) node).getTarget() : node;
		return n instanceof AbstractAssetFileNode ? (AbstractAssetFileNode) n : null;
	}

	public static void walkMobChain(DbNode parent, NodeFilter filter, Command<?> command, boolean reverse)
			throws CommandFailedException {
		walkMobChain(parent, filter, command, reverse, Arrays.asList(PropertyKey.MIMETYPE_FORWARD));
	}

	/**
	 * Runs the command on every mob that the parent uses, directly or through other mobs (reverse:
	 * that use the parent), once each, when the filter accepts it.
	 */
	public static void walkMobChain(DbNode parent, NodeFilter filter, Command<?> command, boolean reverse,
			List<PropertyKey> keys) throws CommandFailedException {
		DbNode start = parent instanceof LinkNode ? ((LinkNode) parent).getTarget() : parent;
		Set<Integer> seen = new HashSet<Integer>();
		seen.add(start.getHandle().getId());
		walk(start, filter, command, reverse, seen);
	}

	private static void walk(DbNode node, NodeFilter filter, Command<?> command, boolean reverse, Set<Integer> seen)
			throws CommandFailedException {
		for (DbNode next : reverse ? users(node) : used(node)) {
			if (!seen.add(next.getHandle().getId()))
				continue;
			if (filter == null || filter.accept(next)) {
				try {
					command.execute(null, next);
				} catch (OperationVetoException e) {
					throw new CommandFailedException(e.getMessage());
				}
			}
			walk(next, filter, command, reverse, seen);
		}
	}

	private static List<DbNode> used(DbNode node) throws CommandFailedException {
		List<DbNode> l = new ArrayList<DbNode>();
		for (Node n : node.dependencies().toList())
			l.add((DbNode) n);
		return l;
	}

	/** The mobs that use the node, as the server's mob relations tell them. */
	private static List<DbNode> users(DbNode node) throws CommandFailedException {
		return Accessor.INSTANCE.users(node);
	}

	private static final class Accessor extends NodeAccessor {
		static final Accessor INSTANCE = new Accessor();

		List<DbNode> users(DbNode node) throws CommandFailedException {
			List<DbNode> l = new ArrayList<DbNode>();
			for (Node n : requests(node).mobRelations().backwards(true).execute().getRelations().toList())
				l.add((DbNode) n);
			return l;
		}
	}
}
