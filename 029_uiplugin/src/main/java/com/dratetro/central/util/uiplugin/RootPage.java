/*
 * Describes a top-level page: its name, its library dependencies, an import holder that yields
 * default or per-user-agent imports, and optional agents. The constructor null-checks the name,
 * dependencies and imports, while null agents are read as an empty list. Import and agent lists
 * are handed out as unmodifiable views, and the dependency list is returned as stored.
 */
package com.dratetro.central.util.uiplugin;

import com.dratetro.central.utility.Preconditions;

import edu.umd.cs.findbugs.annotations.NonNull;

import java.util.Collections;
import java.util.List;

public class RootPage implements Page, HasDependencies {

	private final String pageName;

	private final List<LibraryDependency> libraryDependencies;

	private final ImportHolder<Import> imports;

	private final List<Agent> agents;

	public RootPage(
			@NonNull String pageName,
			@NonNull List<LibraryDependency> libraryDependencies,
			@NonNull ImportHolder<Import> imports,
			List<Agent> agents) {
		this.pageName = Preconditions.notNull(pageName, "pageName");
		this.libraryDependencies = Preconditions.notNull(libraryDependencies, "libraryDependencies");
		this.imports = Preconditions.notNull(imports, "imports");
		this.agents = agents;
	}

	@Override
	@NonNull
	public List<LibraryDependency> getLibraryDependencies() {
		return libraryDependencies;
	}

	@Override
	@NonNull
	public String getPageName() {
		return pageName;
	}

	@Override
	@NonNull
	public List<Import> getDefaultImport() {
		// The unmodifiable wrapper stops callers from changing the list, but it is a view, so
		// changes made through the holder still show through.
		return Collections.unmodifiableList(imports.getImport());
	}

	@Override
	@NonNull
	public List<Import> getImports(String userAgent) {
		return Collections.unmodifiableList(imports.getImportFor(userAgent));
	}

	@Override
	@NonNull
	public List<Agent> getAgents() {
		if (agents == null) {
			return Collections.emptyList();
		}
		return Collections.unmodifiableList(agents);
	}

	@Override
	public String toString() {
		return "RootPage{" +
				"pageName='" + pageName + '\'' +
				", libraryDependencies=" + libraryDependencies +
				", imports=" + imports +
				'}';
	}

	/**
	 * Equality covers pageName, libraryDependencies and imports only, so two pages that differ
	 * only in their agents compare equal.
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		RootPage rootPage = (RootPage) o;

		if (imports != null ? !imports.equals(rootPage.imports) : rootPage.imports != null) return false;
		if (libraryDependencies != null ? !libraryDependencies.equals(rootPage.libraryDependencies) : rootPage.libraryDependencies != null)
			return false;
		if (pageName != null ? !pageName.equals(rootPage.pageName) : rootPage.pageName != null) return false;

		return true;
	}

	@Override
	public int hashCode() {
		// Combines the same three fields as equals with the usual multiplier of 31, and a null
		// field adds 0.
		int result = pageName != null ? pageName.hashCode() : 0;
		result = 31 * result + (libraryDependencies != null ? libraryDependencies.hashCode() : 0);
		result = 31 * result + (imports != null ? imports.hashCode() : 0);
		return result;
	}
}
