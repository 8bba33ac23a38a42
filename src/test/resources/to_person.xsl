<?xml version="1.0"?>
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
  <xsl:template match="/root">
    <person><who><xsl:value-of select="Name"/></who></person>
  </xsl:template>
</xsl:stylesheet>
