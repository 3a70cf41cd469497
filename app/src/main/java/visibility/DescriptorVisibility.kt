package visibility

/**
 * The visibility a member is declared with.
 */
enum class DescriptorVisibility { PUBLIC, PROTECTED, INTERNAL, PRIVATE }
