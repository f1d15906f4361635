<%@ taglib prefix="linkedin" uri="http://cj.com/linkedin" %>
<html>
<body>
<p>Address from the url attribute, with a counter:</p>
<linkedin:button url="http://example.com/share?a=1&b=2" countMode="right"/>
<p>Address from the tag's body:</p>
<linkedin:button>
    http://example.com/body
</linkedin:button>
<p>This page's own address:</p>
<linkedin:button/>
</body>
</html>
