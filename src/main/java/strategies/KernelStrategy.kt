package strategies

import kernels.Kernel
import strategy.Strategy

/** Strategy that runs with a kernel. */
class KernelStrategy(val kernel: Kernel, override val isPlus: Boolean) : Strategy
