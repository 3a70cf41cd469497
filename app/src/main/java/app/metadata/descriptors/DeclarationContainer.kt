package app.metadata.descriptors

import names.FqName
import names.Name

/**
 * Containers can nest through getSubContainers; each exposes its own filtered classes and FqName.
 */
interface DeclarationContainer : Annotated, DeclarationDescriptor {
    /**
     * @return the sub-containers of this container.
     */
    fun getSubContainers(): Collection<DeclarationContainer>

    /**
     * Returns the classes in this container whose names pass the filter.
     *
     * @param nameFilter the name filter used to filter out the results.
     * @return the matching classes.
     */
    fun getContributedClasses(nameFilter: (Name) -> Boolean): Collection<ClassDescriptor>

    fun getFqName(): FqName
}
