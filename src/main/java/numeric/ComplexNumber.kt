package numeric

/** A complex number; DualRootHolder keeps the real parts of its roots here. */
class ComplexNumber {
    @JvmField
    var real: Float = 0f
}
