// Stand-in for the platform's ad SDK (no registry serves it).
package com.vivo.mobilead.model;

public class VLocation {
}
