package kernels

/** Kernel chosen for offsets from 1800 on. */
class LargeKernel : Kernel
