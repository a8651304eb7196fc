// Stand-in for the display-ad SDK's ad renderer type (no registry serves the SDK): what the renderer
// selector hands back, one of the HTML, VPAID and native video renderers.
package com.callara.displaysdk.adrenderer

interface SASAdRenderer
