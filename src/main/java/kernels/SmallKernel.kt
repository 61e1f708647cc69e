package kernels

/** Kernel chosen for offsets below 1800. */
class SmallKernel : Kernel
