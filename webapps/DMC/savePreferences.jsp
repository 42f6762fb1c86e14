<%@ taglib uri="/WEB-INF/krystal.tld" prefix="k" %>
<k:pageHeader/>
<k:userPreferences mode="5"/>
<table class="datatable"><tr><td><a href="preferences.jsp">Back to preferences</a></td></tr></table>
</body>
</html>
