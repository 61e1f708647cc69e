package engine

/** The placement an embedded message view shows in. */
typealias ViewPlacement = placement.Placement
