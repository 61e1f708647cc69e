package kernels

/** A kernel a KernelStrategy runs with. */
interface Kernel
