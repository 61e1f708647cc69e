package placement

/** Options of showing an in-app message at a placement. */
class PlacementOptions
